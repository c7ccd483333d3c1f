// Stand-in for the game itself, not the real one: it loads the mod as Forge would and runs a server console.
package host;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.seldetec.msc.SeldetecSubtitleMod;
import com.seldetec.msc.entity.FallingSubtitleEntity;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.registries.RegisterEvent;

public final class ExampleHost {
    private static final Map<EntityType<?>, EntityRendererProvider<?>> RENDERER_PROVIDERS = new HashMap<>();
    private static final String[] SHARD_STATES = {"falling", "settling", "resting", "shrinking"};

    // The loader's part, once a game: the mod is built, the registry and renderer events fire on its
    // bus, and the client's English language file is loaded.
    static {
        FMLEnvironment.dist = Dist.CLIENT;
        new SeldetecSubtitleMod();
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        modEventBus.post(new RegisterEvent());
        modEventBus.post(new EntityRenderersEvent.RegisterRenderers(RENDERER_PROVIDERS));
        try (Reader language = new InputStreamReader(
                ExampleHost.class.getResourceAsStream("/assets/misidesubtitle/lang/en_us.json"), StandardCharsets.UTF_8)) {
            Component.LANGUAGE.putAll(new Gson().fromJson(language, new TypeToken<Map<String, String>>() { }.getType()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public final ServerLevel level = new ServerLevel();
    public final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private final PrintStream out;
    private int gameTime;

    // A server start registers the commands anew; the client builds its renderers with its font.
    public ExampleHost(PrintStream out) {
        this.out = out;
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(this.dispatcher));
        // The renderer context here carries only a font, unlike the game's, which also supplies
        // the render dispatchers, item renderer, resource manager and model set.
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(new Font(out));
        RENDERER_PROVIDERS.forEach((type, provider) -> this.renderers.put(type, provider.create(context)));
    }

    public static void main(String[] args) throws IOException {
        ExampleHost host = new ExampleHost(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            host.run(line);
        }
    }

    public void run(String line) {
        String[] words = line.split(" ");
        try {
            switch (words[0]) {
                case "join" -> this.join(words);
                case "as" -> {
                    ServerPlayer player = this.level.players().stream().filter(p -> p.getScoreboardName().equals(words[1])).findFirst()
                        .orElseThrow(() -> new IllegalArgumentException("No player named " + words[1]));
                    this.command(line.substring(words[1].length() + 4), new CommandSourceStack(this.out, player.permissionLevel(), player.m_284548_()));
                }
                case "tick" -> this.tick(Integer.parseInt(words[1]));
                case "save" -> this.save();
                case "render" -> this.render(words.length > 1 ? Float.parseFloat(words[1]) : 0.0F);
                case "" -> { }
                default -> this.command(line, new CommandSourceStack(this.out, 4, this.level));
            }
        } catch (RuntimeException e) {
            this.out.println("Error: " + e);
        }
    }

    private void command(String command, CommandSourceStack source) {
        try {
            this.dispatcher.execute(command.startsWith("/") ? command.substring(1) : command, source);
        } catch (CommandSyntaxException e) {
            this.out.println(e.getMessage());
        }
    }

    private void join(String[] words) {
        ServerPlayer player = new ServerPlayer(this.level, words[1], Integer.parseInt(words[7]));
        player.m_6034_(Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
        player.m_146922_(Float.parseFloat(words[5]));
        player.m_146926_(Float.parseFloat(words[6]));
        this.level.players().add(player);
        this.out.println(words[1] + " joined the game");
    }

    // Each tick prints what an entity became or that it left, then the last tick lists every entity.
    private void tick(int ticks) {
        Map<Entity, String> before = new IdentityHashMap<>();
        this.level.getAllEntities().forEach(entity -> before.put(entity, this.describe(entity)));
        for (int i = 0; i < ticks; i++) {
            this.level.tick();
            this.gameTime++;
            for (Entity entity : this.level.getAllEntities()) {
                String now = this.describe(entity);
                if (!now.equals(before.put(entity, now))) {
                    this.out.println("[" + this.gameTime + "] " + now + this.place(entity));
                }
            }
            List.copyOf(before.keySet()).stream().filter(Entity::isRemoved)
                .forEach(entity -> this.out.println("[" + this.gameTime + "] removed " + before.remove(entity)));
        }
        this.out.println("tick " + this.gameTime + ": " + this.level.getAllEntities().size() + " entities");
        this.level.getAllEntities().forEach(entity -> this.out.println("  " + this.describe(entity) + this.place(entity)));
    }

    private String describe(Entity entity) {
        FallingSubtitleEntity subtitle = (FallingSubtitleEntity) entity;
        return subtitle.isShard()
            ? String.format("shard \"%s\" %s colour %06X", subtitle.getDisplayText(),
                SHARD_STATES[entity.saveWithId().m_128451_("ShardState")], subtitle.getRenderRgbColor())
            : String.format("subtitle \"%s\" visible %d dropped %d", subtitle.getDisplayText(),
                subtitle.getVisibleCharacterCount(), subtitle.getDroppedCharacterCount());
    }

    private String place(Entity entity) {
        Vec3 pos = entity.m_20182_();
        return String.format(Locale.ROOT, " at (%.2f, %.2f, %.2f) rot (%.1f, %.1f)", pos.f_82479_, pos.f_82480_, pos.f_82481_,
            entity.m_146908_(), entity.m_146909_());
    }

    // Every entity goes through the game's save into a tag, and comes back as a new one of its registered type.
    private void save() {
        // Unlike a real save, which writes the tags and leaves loaded entities in place, this
        // replaces every entity at once with a new one built from its tag.
        List<CompoundTag> tags = this.level.getAllEntities().stream().map(Entity::saveWithId).toList();
        this.level.getAllEntities().clear();
        tags.forEach(tag -> this.level.m_7967_(EntityType.create(tag, this.level)));
        this.out.println("saved and reloaded " + tags.size() + " entities");
    }

    @SuppressWarnings("unchecked")
    private void render(float partialTick) {
        this.out.println("frame at partial tick " + partialTick);
        for (Entity entity : this.level.getAllEntities()) {
            PoseStack poseStack = new PoseStack();
            // Only the entity's current position goes on the pose stack, with a null buffer source
            // and a fixed light value. The game instead uses the position blended by the partial
            // tick minus the camera position, a real buffer source and the light at the entity.
            poseStack.m_85837_(entity.m_20182_().f_82479_, entity.m_20182_().f_82480_, entity.m_20182_().f_82481_);
            ((EntityRenderer<Entity>) this.renderers.get(entity.m_6095_()))
                .m_7392_(entity, entity.m_146908_(), partialTick, poseStack, null, 0xF000F0);
        }
    }
}
